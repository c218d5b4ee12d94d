"""aiosmtpd handler for the mail tests (python3 -m aiosmtpd -c mailsink.Sink DIR): message n is
stored as DIR/n.eml, its envelope recipients first as an X-Envelope-To line, and each attachment
decoded by Python's email package as DIR/n.<file name>."""
import email
import os


class Sink:
    def __init__(self, folder):
        self.folder = folder
        self.count = 0

    @classmethod
    def from_cli(cls, parser, folder):
        return cls(folder)

    async def handle_DATA(self, server, session, envelope):
        n = self.count
        self.count += 1
        for part in email.message_from_bytes(envelope.content).walk():
            if part.get_filename():
                with open(os.path.join(self.folder, '%d.%s' % (n, part.get_filename())), 'wb') as f:
                    f.write(part.get_payload(decode=True))
        path = os.path.join(self.folder, '%d.eml' % n)
        with open(path + '.tmp', 'wb') as f:
            f.write(b'X-Envelope-To: ' + ','.join(envelope.rcpt_tos).encode() + b'\r\n')
            f.write(envelope.content)
        os.rename(path + '.tmp', path)
        return '250 OK'
